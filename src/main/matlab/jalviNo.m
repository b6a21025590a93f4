function diff_im = jalviNo(im, num_iter, delta_t, kappa, option)
%JALVINO 2-D anisotropic (Perona-Malik) diffusion of a grey image.
%   diff_im = jalviNo(im, num_iter, delta_t, kappa, option) takes num_iter steps, each adding
%   delta_t times the sum over the 8 neighbours of c(d) .* d / dist^2, where d is the difference
%   to the neighbour, dist its distance (dx = dy = 1, dd = sqrt(2)) and c the conduction:
%   exp(-(d/kappa).^2) for option 1, 1 ./ (1 + (d/kappa).^2) for option 2.
%   Borders repeat the edge pixel, so a constant image stays constant.
diff_im = double(im);
num_iter = double(num_iter);
delta_t = double(delta_t);
kappa = double(kappa);
if double(option) == 1
    c = @(d) exp(-(d / kappa) .^ 2);
else
    c = @(d) 1 ./ (1 + (d / kappa) .^ 2);
end
dx = 1;
dy = 1;
dd = sqrt(2);
% Offsets (row, column) and distances of the neighbours N, S, E, W, NE, SE, SW, NW.
h = [-1 0; 1 0; 0 1; 0 -1; -1 1; 1 1; 1 -1; -1 -1];
dist = [dy dy dx dx dd dd dd dd];
for t = 1:num_iter
    padded = diff_im([1 1:end end], [1 1:end end]);
    flow = zeros(size(diff_im));
    for k = 1:8
        d = padded((2:end-1) + h(k, 1), (2:end-1) + h(k, 2)) - diff_im;
        flow = flow + c(d) .* d / dist(k) ^ 2;
    end
    diff_im = diff_im + delta_t * flow;
end
end
